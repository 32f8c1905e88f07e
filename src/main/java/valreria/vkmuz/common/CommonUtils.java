/*
 * Helpers for shuffled numbering and for applying large content-provider operation lists in
 * fixed-size batches to the Config.PROVIDER_AUTHORITY provider.
 */
package valreria.vkmuz.common;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class CommonUtils {

	/**
	 * Returns 1..count in random order, seeded from the clock; a count of 0 or less gives an empty
	 * list.
	 */
	static public ArrayList<Integer> makeRandomList(int count) {
		ArrayList<Integer> res = new ArrayList<Integer>();
		for (int i = 1; i <= count; i++) {
			res.add(i);
		}
		Collections.shuffle(res, new Random(System.currentTimeMillis()));
		return res;
	}

	/**
	 * Static synchronized, so calls of either overload run one at a time. Every chunk is a
	 * separate applyBatch, so a failing chunk leaves earlier chunks applied.
	 */
	public static synchronized void applyBigTransactionPartially(ArrayList<ContentProviderOperation> operations, int partMaxCount,
			Context appContext) throws RemoteException, OperationApplicationException {
		ArrayList<ArrayList<ContentProviderOperation>> lists = chopped(operations, partMaxCount);
		for (ArrayList<ContentProviderOperation> listOfOperations : lists) {
            appContext.getContentResolver().applyBatch(Config.PROVIDER_AUTHORITY, listOfOperations);
        }
	}

	public static synchronized void applyBigTransactionPartially(ArrayList<ContentProviderOperation> operations, int partMaxCount,
			ContentResolver resolver) throws RemoteException, OperationApplicationException {
		ArrayList<ArrayList<ContentProviderOperation>> lists = chopped(operations, partMaxCount);
		for (ArrayList<ContentProviderOperation> listOfOperations : lists) {
            resolver.applyBatch(Config.PROVIDER_AUTHORITY, listOfOperations);
        }
	}

	/**
	 * Copies consecutive slices into independent lists: 250 items with partSize 100 give sizes
	 * 100, 100 and 50. partSize must be positive, or the loop never advances.
	 */
	public static <T> ArrayList<ArrayList<T>> chopped(List<T> list, final int partSize) {
		ArrayList<ArrayList<T>> parts = new ArrayList<ArrayList<T>>();
		final int size = list.size();
		for (int i = 0; i < size; i += partSize) {
			parts.add(new ArrayList<T>(list.subList(i, Math.min(size, i + partSize))));
		}
		return parts;
	}

}
