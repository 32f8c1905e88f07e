/*
 * Binder contract for the player service, with three calls: read a string value, read the player
 * session id, and register a UI callback. Stub is what the service extends; its onTransact unpacks
 * each numbered call, runs it and writes the reply. Clients get the interface through asInterface,
 * which returns the object itself in the same process or a Proxy that packs each call into a
 * Parcel, transacts and reads the reply. Both sides must agree on the transaction codes and on the
 * order of writes and reads.
 */
package valreria.vkmuz.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The player service's binder interface, in the same form as IVKMusicServiceUICallBack.
 */
public interface IVKMusicService extends IInterface
{
	public String getValue() throws RemoteException;

	public int getPlayerSessionId() throws RemoteException;

	public void setUICallBack(IVKMusicServiceUICallBack call) throws RemoteException;

	public static abstract class Stub extends Binder implements IVKMusicService
	{
		/**
		 * Written at the start of every request and checked by enforceInterface, so both ends must
		 * use this exact string.
		 */
		private static final String DESCRIPTOR = "valreria.vkmuz.services.IVKMusicService";
		/**
		 * These codes are the wire protocol. Changing or reusing one breaks any peer built with
		 * the old numbering.
		 */
		static final int TRANSACTION_getValue = 1;
		static final int TRANSACTION_getPlayerSessionId = 2;
		static final int TRANSACTION_setUICallBack = 3;

		public Stub()
		{
			// Registering under DESCRIPTOR is what lets queryLocalInterface find this object from
			// within the same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static IVKMusicService asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			// A caller in the same process gets the object itself; a remote binder is wrapped in
			// Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && ((iin instanceof IVKMusicService)))
				return (IVKMusicService) iin;
			return new Proxy(obj);
		}

		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			// The framework's query for the interface name; it is answered without reading an
			// interface token.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getValue:
				data.enforceInterface(DESCRIPTOR);
				String value = getValue();
				// The no-exception header is written before the result because the Proxy reads the
				// exception header first.
				reply.writeNoException();
				reply.writeString(value);
				return true;
			case TRANSACTION_getPlayerSessionId:
				data.enforceInterface(DESCRIPTOR);
				int sessionId = getPlayerSessionId();
				reply.writeNoException();
				reply.writeInt(sessionId);
				return true;
			case TRANSACTION_setUICallBack:
				data.enforceInterface(DESCRIPTOR);
				// The callback arrives as a binder and is turned back into a callback by the
				// callback interface's own Stub.
				setUICallBack(IVKMusicServiceUICallBack.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			default:
				// Any other code is left to Binder's own handling.
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IVKMusicService
		{
			/**
			 * The service's binder; every call is sent through it.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				this.mRemote = remote;
			}

			public IBinder asBinder()
			{
				return this.mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			public String getValue() throws RemoteException
			{
				// Both parcels are pooled and are recycled in finally, even when transact or
				// readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes the call synchronous, so it blocks until the service replies.
					this.mRemote.transact(TRANSACTION_getValue, data, reply, 0);
					// Rethrows any exception the service wrote, before any result is read.
					reply.readException();
					return reply.readString();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			public int getPlayerSessionId() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getPlayerSessionId, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			public void setUICallBack(IVKMusicServiceUICallBack call) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// The callback travels as its binder; a null callback as a null binder.
					data.writeStrongBinder(call != null ? call.asBinder() : null);
					this.mRemote.transact(TRANSACTION_setUICallBack, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
