// Stand-in for the marshalling code the aidl tool generates, shared by the device-service stand-ins
// (IXvrService, IHidSonyDS4Service, IHidSonyDS4Callback): a remote call's code is its method's place in
// name order, its arguments and result go as Parcel values. In-process binders skip this entirely.
package com.velnenor.stub;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

public class AidlCalls {
    private static Method[] methods(Class<?> type) {
        Method[] m = type.getDeclaredMethods();
        Arrays.sort(m, Comparator.comparing(Method::toString));
        return m;
    }

    /** The interface for a binder in another process: each call is a transact. */
    @SuppressWarnings("unchecked")
    public static <T> T proxy(Class<T> type, String descriptor, IBinder remote) {
        final Method[] m = methods(type);
        return (T) java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            if (method.getName().equals("asBinder")) return remote;
            Object[] a = args == null ? new Object[0] : args.clone();
            for (int i = 0; i < a.length; i++) if (a[i] instanceof IInterface) a[i] = ((IInterface) a[i]).asBinder();
            Parcel data = Parcel.obtain(), reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(descriptor);
                data.writeArray(a);
                remote.transact(IBinder.FIRST_CALL_TRANSACTION + Arrays.asList(m).indexOf(method), data, reply, 0);
                reply.readException();
                return reply.readValue(type.getClassLoader());
            } finally {
                data.recycle();
                reply.recycle();
            }
        });
    }

    /** Runs one incoming transact on target; false for an unknown code. */
    public static boolean onTransact(Object target, Class<?> type, String descriptor, int code, Parcel data, Parcel reply) throws RemoteException {
        Method[] m = methods(type);
        int i = code - IBinder.FIRST_CALL_TRANSACTION;
        if (i < 0 || i >= m.length) return false;
        data.enforceInterface(descriptor);
        Object[] a = data.readArray(type.getClassLoader());
        Class<?>[] p = m[i].getParameterTypes();
        try {
            for (int k = 0; k < a.length; k++) {
                if (IInterface.class.isAssignableFrom(p[k]) && a[k] instanceof IBinder) {
                    a[k] = Class.forName(p[k].getName() + "$Stub").getMethod("asInterface", IBinder.class).invoke(null, a[k]);
                }
            }
            Object r = m[i].invoke(target, a);
            reply.writeNoException();
            reply.writeValue(r);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RemoteException) throw (RemoteException) e.getCause();
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return true;
    }
}
