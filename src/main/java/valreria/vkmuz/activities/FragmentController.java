/*
 * Switches a single container in the host activity between a fixed set of fragments, addressed
 * either by list index or by FragmentName. Index and enum ordinal are used interchangeably, so the
 * fragments list must follow the enum's order, with VIDEO at 0 through SEARCH at 8. Each switch
 * replaces the container's content, records currentPosition and then notifies the CallBack.
 */
package valreria.vkmuz.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import valreria.vkmuz.common.Disposable;
import valreria.vkmuz.fragments.VKFragment;

import java.util.ArrayList;

public class FragmentController implements Disposable{
    private ArrayList<VKFragment> fragments;
    /**
     * -1 means nothing is shown yet; getCurrentFragment and getCurrentFragmentName throw until a
     * fragment has been set.
     */
    private int currentPosition = -1;
    private Activity context;

    private int fragmentContainerId;
    private CallBack callBack;

    public enum FragmentName {VIDEO, FRIENDS, AUDIO, POPULAR, OTHERLIKE, BILLBOARD, CACHED, CACHING, SEARCH}

    public interface CallBack {
        void onFragmentSetted(FragmentName state);
    }

    public FragmentController(ArrayList<VKFragment> fragments, Activity context, int fragmentContainerId, CallBack callBack) {
        this.fragments = fragments;
        this.context = context;
        this.fragmentContainerId = fragmentContainerId;
        this.callBack = callBack;
    }

    @Override
    public void dispose() {
        // The list is the caller's own object, so clearing it empties it for the caller too; once
        // the field is null, any later method that reads fragments fails.
        fragments.clear();
        fragments = null;
        context = null;
    }

    public int getCurrentPosition(){
        return currentPosition;
    }

    public void setCurrentPosition(int pos){
        // Reselecting the position already shown is a no-op: no transaction and no callback.
        if(pos!=currentPosition){
            setFragment(fragments.get(pos));
            currentPosition = pos;
            call(FragmentName.values()[pos]);
        }
    }

    public Fragment getCurrentFragment(){
        return fragments.get(currentPosition);
    }

    public void setCurrentFragment(FragmentName name){
        if(name.ordinal()!=currentPosition){
            setFragment(fragments.get(name.ordinal()));
            currentPosition = name.ordinal();
            call(name);
        }
    }

    public FragmentName getCurrentFragmentName(){
        return FragmentName.values()[currentPosition];
    }

    public FragmentName getFragmentNameByPos(int pos){
        return FragmentName.values()[pos];
    }

    public void setCurrentFragment(FragmentName name, Bundle bundle){
        String title = "";
        if(bundle != null){
            bundle.getBoolean("force");
            title = bundle.getString("title", "");
        }
        if(name.ordinal()!=currentPosition){
            Fragment f = fragments.get(name.ordinal());
            // Arguments are attached only while the fragment is detached, because the support
            // library rejects setArguments on a fragment that is already active.
            if(!f.isRemoving() &&!f.isResumed()&&!f.isVisible() && !f.isAdded()) {
                f.setArguments(bundle);
            }
            if(f instanceof VKFragment){
                VKFragment fr = (VKFragment) f;
                if(!TextUtils.isEmpty(title)) fr.setTitle(title);
                // Receives the bundle even when it is null or the fragment was already added.
                fr.setUIBundle(bundle);
            }
            setFragment(f);
            currentPosition = name.ordinal();
            call(name);
        }
    }

    private void call(FragmentName name) {
        if(callBack != null) {
            callBack.onFragmentSetted(name);
        }
    }

    public String getFragmentTitle(FragmentName name){
        Fragment fragment = fragments.get(name.ordinal());
        String title = "";
        if(fragment instanceof VKFragment){
            VKFragment vk = (VKFragment) fragment;
            title = vk.getTitle();
        }
        return title;
    }

    private void setFragment(Fragment fragment) {
        // Requires the context to be a VKMuz activity; any other Activity fails the cast.
        FragmentManager supportFragmentManager = ((VKMuz) context).getSupportFragmentManager();
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.replace(fragmentContainerId, fragment);
        // Commits even after the host has saved its state, at the cost that this switch can be
        // lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }
}
