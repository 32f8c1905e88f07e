/*
 * Lists the audios of one owner: the signed-in user when uid is 0, otherwise the user or group
 * named by the bundle's uid and group values. The playlist id combines the owner id, the ALL
 * context mode and the group flag, and the loader fetches that owner's audios. The bundle readers
 * and onCreateView rebuild the adapter only when uid or group differ from the stored values.
 */
package valreria.vkmuz.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import valreria.funtools.loader.ContentLoader;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.adapters.CustomSpinnerAdapterWithAlbums;
import valreria.vkmuz.net.loader.AllAudiosLoader;

public class AudioListPagerFragment extends AbstractAudioListFragment {

	protected long uid;
	protected boolean group;

	@Override
	protected String getPlayListId() {
		return getUid() + "_" +CustomSpinnerAdapterWithAlbums.ContextMode.ALL+ "_"
				+ group;
	}
	@Override
	protected ContentLoader getContentLoader() {
		long ownerId = getUid();
		return new AllAudiosLoader(MuzApplication.getInstance().getVkApi(), ownerId, group, 100L);
	}
	/**
	 * A uid of 0 stands for the signed-in account's user_id.
	 */
	protected long getUid(){
		return uid == 0? 
				MuzApplication.getInstance().getAccount().user_id : uid;
	}
	private void processUid(long uid, boolean group) {
		// Passing the same uid and group again does nothing, so the current list and its paging
		// position are kept.
		if(uid != this.uid || (group != this.group)){
			this.uid = uid;
			this.group = group;
			setAdapterLoader();
		}
	}
	@Override
	protected void readBundleOnViewCreated(Bundle bundle) {
		readbundle(bundle);
	}
	@Override
	protected void readBundleOnViewReady(Bundle bundle) {
		readbundle(bundle);
	}
	public void readbundle(Bundle bundle) {
		if (bundle != null && bundle.size() > 0) {
			long uid = bundle.getLong("uid");
			boolean group = bundle.getBoolean("group");
			processUid(uid, group);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		Bundle bundle = getArguments();
		boolean changed = false;
		if (bundle != null && bundle.size() > 0) {
			long uid = bundle.getLong("uid");
			boolean group = bundle.getBoolean("group");
			if(uid != this.uid || (group != this.group)){
				this.uid = uid;
				this.group = group;
				changed = true;
			}
		}
		initActionBar();
		if(changed){
			setAdapterLoader();
		}else{
			// With nothing changed, the signed-in user's first showing builds the adapter;
			// otherwise the kept adapter is attached again, because onDestroyView set the old
			// ListView's adapter to null.
			if(uid == 0 && super.getActualAdapter() == null){
				setAdapterLoader();
			}else{
				setAdapter(super.getActualAdapter());
			}
		}
		return v;
	}

	private void initActionBar() {
		getAppCompatActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getAppCompatActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
	}
}
