/*
 * Binder interface through which a service pushes PlayerStatusWrapper updates to a UI callback.
 * Stub is the receiving side. asInterface returns the local object when both ends share a process
 * and otherwise wraps the binder in Proxy. Proxy marshals the wrapper into a Parcel, and
 * Stub.onTransact unmarshals it, calls onInfoChanged and writes the object back, so both sides
 * must keep the same field order.
 */
package valreria.vkmuz.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IVKMusicServiceUICallBack extends IInterface
{
	public void onInfoChanged(PlayerStatusWrapper wrapper) throws RemoteException;

	public static abstract class Stub extends Binder implements IVKMusicServiceUICallBack
	{
		private static final String DESCRIPTOR = "valreria.vkmuz.services.IVKMusicServiceUICallBack";
		/**
		 * Both sides must use the same transaction code, and it must stay at or above
		 * FIRST_CALL_TRANSACTION (1).
		 */
		static final int TRANSACTION_onInfoChanged = 1;

		public Stub()
		{
			// Registering the descriptor lets queryLocalInterface find this object in the same
			// process, which avoids marshalling.
			attachInterface(this, DESCRIPTOR);
		}

		public static IVKMusicServiceUICallBack asInterface(IBinder obj)
		{
			IVKMusicServiceUICallBack result;
			if (obj == null)
				result = null;
			else
			{
				// A non-null match means caller and implementation share a process, so calls go
				// directly.
				IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if ((iin != null) && ((iin instanceof IVKMusicServiceUICallBack)))
					result = (IVKMusicServiceUICallBack) iin;
				else
					result = new Proxy(obj);
			}
			return result;
		}

		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			boolean ret = false;
			switch (code)
			{
			default:
				// Unknown codes go to Binder, which handles standard transactions or returns
				// false.
				ret = super.onTransact(code, data, reply, flags);
				break;
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				ret = true;
				break;
			case TRANSACTION_onInfoChanged:
				// This rejects parcels whose interface token does not match DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);

				PlayerStatusWrapper arg;
				// A leading 0 marks a null argument, and 1 marks a parcelled wrapper that follows.
				if (data.readInt() != 0)
					arg = PlayerStatusWrapper.CREATOR.createFromParcel(data);
				else
					arg = null;
				onInfoChanged(arg);
				reply.writeNoException();
				// The argument is written back after the call, so changes made in onInfoChanged
				// reach the caller.
				if (arg != null)
				{
					reply.writeInt(1);
					arg.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}
				ret = true;
			}
			
			return ret;
		}

		private static class Proxy  implements IVKMusicServiceUICallBack
		{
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

			/**
			 * The wire format is: interface token, then a null flag, then the wrapper's fields.
			 * The caller blocks until the reply arrives.
			 */
			public void onInfoChanged(PlayerStatusWrapper wrapper) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if (wrapper != null)
					{
						data.writeInt(1);
						wrapper.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_onInfoChanged, data, reply, 0);
					// This rethrows a remote exception the stub recorded before any reply data is
					// read.
					reply.readException();
					// The stub writes 1 only for a non-null argument, so wrapper is non-null
					// whenever this branch runs.
					if (reply.readInt() != 0)
					{
						wrapper.readFromParcel(reply);
					}
				}
				finally
				{
					// Both parcels are returned to the pool even if transact throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
