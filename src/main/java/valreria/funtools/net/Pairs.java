package valreria.funtools.net;

import android.util.Pair;

import java.util.ArrayList;

/**
 * The name/value pairs HttpClientUtils sends, in order.
 */
public class Pairs {
    private ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

    public ArrayList<Pair<String, String>> getPairs() {
        return pairs;
    }
}
