/*
 * Shows a dialog fragment with a message box for posting an audio item to the user's wall. The aid
 * and oid values come in through the constructor. They are saved in onSaveInstanceState and
 * restored in onCreateDialog, so they survive recreation, which uses the no-argument constructor.
 * The positive button sends both ids and the typed text to the service helper's addToMyWall.
 */
package valreria.vkmuz.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;

public class ShareDialog extends DialogFragment {
    
    /**
     * The framework uses this constructor when it recreates the fragment; aid and oid stay 0 until
     * restored from the saved state.
     */
    public ShareDialog() {
        
    }
    
    private long aid = 0;
    private long oid = 0;
    
    public ShareDialog(long aid, long oid) {
        this.aid = aid;
        this.oid = oid;
    }
    

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        // Restores the ids that onSaveInstanceState wrote under the same keys.
        if (savedInstanceState != null) {
            aid = savedInstanceState.getLong("aid");
            oid = savedInstanceState.getLong("oid");
        }
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog));

        View view = LayoutInflater.from(activity).inflate(R.layout.share_dialog, null);
        final EditText mess = (EditText) view.findViewById(R.id.share_message_edit);
        builder.setView(view);
        builder.setTitle(activity.getString(R.string.sharewithfriend));
        
        builder.setPositiveButton(activity.getString(R.string.share), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The message is read at the moment of the click and may be empty.
                MuzApplication.getInstance().getServiceHelper().addToMyWall(aid, oid, mess.getText().toString());
            }
        });
        
        
        return builder.create();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("aid", aid);
        outState.putLong("oid", oid);
    }

}
