/*
 * Checks two shared helpers against real app parts: CursorUtils on a cursor from the playlist
 * content provider, and the AIDL binder of VKMusicService, called both in-process and through its
 * parceling Proxy. The provider half also checks that a projection naming an unknown column is
 * refused.
 */
package valreria.vkmuz.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valreria.vkmuz.DB.contentprovider.ContractsPlist;
import valreria.vkmuz.services.IVKMusicService;
import valreria.vkmuz.services.IVKMusicServiceUICallBack;
import valreria.vkmuz.services.PlayerStatusWrapper;
import valreria.vkmuz.services.VKMusicService;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HelpersRulesTest {

	@Test
	public void providerCursorIsRewoundAndUnknownColumnRefused() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (String name : new String[]{"a", "b"}) {
			ContentValues values = new ContentValues();
			values.put(ContractsPlist.Columns.NAME, name);
			resolver.insert(ContractsPlist.CONTENT_URI, values);
		}
		Cursor c = resolver.query(ContractsPlist.CONTENT_URI, new String[]{ContractsPlist.Columns.NAME}, null, null, null);
		// Moving to the last row first lets the isFirst check show that isEmpty moved the cursor
		// back to the start.
		c.moveToLast();
		assertFalse(CursorUtils.isEmpty(c));
		assertTrue(c.isFirst());
		CursorUtils.safeClose(c);
		// Closing twice must not throw, and a closed cursor then counts as empty.
		CursorUtils.safeClose(c);
		assertTrue(CursorUtils.isEmpty(c));
		try {
			// A projection with a column the contract lacks must fail with
			// IllegalArgumentException rather than return rows.
			resolver.query(ContractsPlist.CONTENT_URI, new String[]{"password"}, null, null, null);
			fail("unknown column passed");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void serviceBinderRoundTripsThroughStubAndProxy() throws RemoteException {
		VKMusicService service = Robolectric.setupService(VKMusicService.class);
		final IBinder local = service.onBind(new Intent());
		// In the same process asInterface hands back the service's own binder object.
		assertSame(local, IVKMusicService.Stub.asInterface(local));
		// No local interface here, so asInterface wraps it in the Proxy, which parcels every call.
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// Forwards each parceled call to the real binder, so the Proxy's writes and the
				// Stub's reads meet in one round trip.
				return local.transact(code, data, reply, flags);
			}
		};
		IVKMusicService proxy = IVKMusicService.Stub.asInterface(remote);
		assertNotSame(local, proxy);
		assertEquals("Value", proxy.getValue());
		// The session id must come through parceling unchanged.
		assertEquals(service.getPlayerModule().getAudioSessionId(), proxy.getPlayerSessionId());
		// Passing a callback stub checks that a binder argument also crosses the Proxy.
		proxy.setUICallBack(new IVKMusicServiceUICallBack.Stub() {
			@Override
			public void onInfoChanged(PlayerStatusWrapper wrapper) {
			}
		});
	}
}
