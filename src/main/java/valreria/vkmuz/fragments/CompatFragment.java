/*
 * Fragment base whose getAppCompatActivity returns the host activity cast to AppCompatActivity.
 */
package valreria.vkmuz.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class CompatFragment extends Fragment{

    public AppCompatActivity getAppCompatActivity(){
        return (AppCompatActivity) getActivity();
    }
}
