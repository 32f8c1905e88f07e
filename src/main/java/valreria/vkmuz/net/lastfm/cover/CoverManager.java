/*
 * Fetches cover images for tracks in the background and records their file paths in the cover
 * content provider. loadCover and loadThumb queue a CoverLoad on a two-thread pool and register it
 * under its id in tasks. The task may reuse a stored path; otherwise it asks LastfmAPI for a Cover
 * by track, then by artist, reuses or downloads the image file, stores the path and notifies the
 * listener plus a COVER_LOADED broadcast. cancelLoad sets a flag the task checks between stages.
 */
package valreria.vkmuz.net.lastfm.cover;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.SparseArray;

import valreria.vkmuz.DB.contentprovider.ContractsCover;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.common.CommonUtils;
import valreria.vkmuz.common.CursorUtils;
import valreria.vkmuz.common.Extension;
import valreria.vkmuz.net.lastfm.LastfmAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoverManager {

	private static final CoverManager instance = new CoverManager();
	
	public static CoverManager getInstance(){
		return instance;
	}
	
	private ExecutorService exec = Executors.newFixedThreadPool(2);
	/**
	 * Maps each id to its most recently queued CoverLoad; every access holds sync because callers
	 * and pool threads touch it concurrently.
	 */
	private SparseArray<CoverLoad> tasks = new SparseArray<CoverLoad>();
	private Object sync = new Object();
	
	private CoverManager(){
		
	}
	
	public void loadCover(String title, String artist,LastfmAPI.CoverLoadListener listener, int aid,boolean thumbnail){
		CoverLoad command = new CoverLoad(title, artist, listener, aid,thumbnail ,true);
		synchronized (sync) {
			// A second request for the same id replaces the entry but does not stop the earlier
			// task; only the newest is reachable by cancelLoad.
			tasks.put(aid, command);
		}
		exec.execute(command);
	}
	public void loadThumb(String title, String artist,LastfmAPI.CoverLoadListener listener, int aid) {
		// precheck is false, so a thumbnail request skips the database lookup and always queries
		// LastfmAPI.
		CoverLoad command = new CoverLoad(title, artist, listener, aid,true ,false);
		synchronized (sync) {
			tasks.put(aid, command);
		}
		exec.execute(command);
	}
	
	private class CoverLoad implements Runnable{
		
		private volatile boolean work = true; 
		private final String title;
		private final String artist;
		private final LastfmAPI.CoverLoadListener listener;
		private final int id;
		private final boolean thumb,precheck;
		
		private CoverLoad(String title, String artist,LastfmAPI.CoverLoadListener listener, int id,boolean thumb,boolean precheck){
			this.title = title;
			this.artist = artist;
			if(listener==null){
				this.listener = new LastfmAPI.  CoverLoadListener() {
					
					@Override
					public void onCoverLoadError(String errMessage) {;}
					
					@Override
					public void onCoverLoaded(String path,int aid) {;}
				};
			}else{
				this.listener = listener;
			}
			this.id = id;
			this.thumb = thumb;
			this.precheck = precheck;
		}
		
		
		private void end(){
			synchronized (sync) {
				// The identity check stops an older task finishing from unregistering a newer one
				// queued under the same id.
				if(tasks.get(id)==this){
					tasks.remove(id);
				}
			}
		}
		
		@Override
		public void run() {
			if(!work){
				end();
				return;
			}
			boolean fired = false;
			// use a cached cover from the database if its file still exists
			if(precheck){
				ContentResolver contentResolver = MuzApplication.getInstance().getContentResolver();
				String byTrack = getByTrack(contentResolver, artist, title, thumb);
				if(byTrack!=null&&work){
					fired = true;
					listener.onCoverLoaded(byTrack, id);
				}
			}
			
			if(work&&!fired){
                LastfmAPI c = new LastfmAPI();

                try {
					Cover cover = c.loadCoverByTrack(artist, title);
					if(cover==null){
						cover = c.loadCoverByArtist(artist);
					}
					
					
					// On success the path is inserted as a new row with aid, artist, title and
					// thumb, the caller is told, and a COVER_LOADED broadcast carries the id and
					// path; each callback is dropped once the task is cancelled.
					LastfmAPI.CoverLoadListener coverListener = new LastfmAPI.CoverLoadListener() {
						
						@Override
						public void onCoverLoaded(String path,int ID) {
							if(work){
								ContentResolver contentResolver = MuzApplication.getInstance().getContentResolver();
								
								
								ContentValues val = new ContentValues();
								val.put("aid", id);
								val.put("artist", artist);
								val.put("title", title);
								val.put("coverpath", path);
								val.put("thumb", thumb?1:0);
								
								contentResolver.insert(ContractsCover.CONTENT_URI, val);
								
								listener.onCoverLoaded(path,ID);
								
								Intent i = new Intent("COVER_LOADED");
								i.putExtra("id", ID);
								i.putExtra("path", path);
								MuzApplication.getInstance().sendBroadcast(i);
							}
						}
						
						@Override
						public void onCoverLoadError(String errMessage) {
							if(work){
								listener.onCoverLoadError(errMessage);
							}
						}
					};
					if(!work){
						end();
						return;
					}
					if(cover==null){
						coverListener.onCoverLoadError("Cover not found");
						end();
						return;
					}
					String path = Extension.getCoversFolderPath();
					File f = new File(path);
					if(!f.exists()){
						f.mkdirs();
					}
					// getName drops any directory part of the mbid, and the suffix keeps
					// thumbnails apart from full images: mbid 123 gives 123thumb.png or 123.png.
					String fileName = new File(cover.getmbid()+(thumb?"thumb":"")+".png").getName();
					String destPath = path+fileName;
					File file = new File(destPath);
					// An existing file is reused without downloading but still passes through
					// coverListener, so another database row is inserted.
					if(file.exists()){
						coverListener.onCoverLoaded(destPath, id);
					}else{
						LastfmAPI.downloadCover(cover, destPath,coverListener,id,thumb);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(work){
						listener.onCoverLoadError(e.getMessage());
					}
				}

			}
			end();
		}

		public void cancel() {
			// Only sets the flag: the task stops at its next check, and a lookup already in
			// progress is not interrupted.
			work = false;
		}
		
	}


	private String getByTrack(ContentResolver resolver,String artist,String title,boolean thumbnail){
		String res = null;
		final String selection = "artist = ? AND title = ? AND thumb = ?";
		final String[] selargs = new String[]{artist,title,String.valueOf(thumbnail?1:0)};
		final Cursor c = resolver.query(ContractsCover.CONTENT_URI, null, selection, selargs, null);
		if(!CursorUtils.isEmpty(c)){
			
			res = c.getString(c.getColumnIndex("coverpath"));
			
			// drop stale records whose file is gone
			if(res!=null){
				File f = new File(res);
				if(!f.exists()){
					resolver.delete(ContractsCover.CONTENT_URI, selection, selargs);
					res = null;
				}
			}
		}
		CursorUtils.safeClose(c);
		return res;
	}
	
	public void checkAll(ContentResolver resolver){
		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		final Cursor c = resolver.query(ContractsCover.CONTENT_URI, null, null, null, null);
		if(!CursorUtils.isEmpty(c)){
			while(!c.isAfterLast()){
				String path = c.getString(c.getColumnIndex("coverpath"));
				if(path!=null){
					File f = new File(path);
					if(!f.exists()){
						final String selection = "coverpath = ? ";
						final String[] selargs = new String[]{path};
						// Deletes match on coverpath, so several rows sharing one missing file
						// each add a delete; those after the first match nothing.
						operations.add(ContentProviderOperation.newDelete(ContractsCover.CONTENT_URI).withSelection(selection, selargs).build());
					}
				}
				c.moveToNext();
			}
		}
		CursorUtils.safeClose(c);
		
		if(operations.size()>0){
			try {
				CommonUtils.applyBigTransactionPartially(operations,100, resolver);
				// Observers are notified once, only after the batch call returns without
				// exception; errors are printed and not rethrown.
				resolver.notifyChange(ContractsCover.CONTENT_URI, null);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		
	}

	public void cancelLoad(int id) {
		synchronized (sync) {
			// Only the task currently registered for id is cancelled; a finished or replaced task
			// is no longer in tasks, so nothing happens to it.
			CoverLoad coverLoad = tasks.get(id);
			if(coverLoad!=null){
				coverLoad.cancel();
			}
		}
	}
	
}
