package com.flyjingfish.android_aop_annotation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;
import com.flyjingfish.android_aop_core.annotations.CheckNetwork;
import com.flyjingfish.android_aop_core.annotations.SingleClick;

import java.lang.reflect.Method;

/**
 * Stand-in for AndroidAOP (com.flyjingfish, not served): the join point that a woven method builds
 * once and then calls on every entry. {@link #b(Object[])} runs the aspect of each annotation the
 * woven method carries ({@link SingleClick}, {@link CheckNetwork}) and then calls the original body
 * through the {@link InvokeMethod} given to {@link #c(InvokeMethod)}.
 */
public final class AndroidAopJoinPoint {

    /** Aspect class names woven on the method; the generated code leaves it empty. */
    public String[] k;
    /** Parameter types of the woven method, used to find it on the target class. */
    public Class<?>[] c_3;
    /** Parameter names of the woven method. */
    public String[] e;
    /** Return type of the woven method. */
    public Class<?> d;

    private final String invokeClassName;
    private final Class<?> targetClass;
    private final String methodName;
    private final String aopMethodName;
    private final Object target;

    private volatile InvokeMethod invokeMethod;
    private volatile Method annotatedMethod;
    private volatile boolean annotatedMethodLooked;

    private long lastAcceptedClick;
    private boolean hasAcceptedClick;

    public AndroidAopJoinPoint(String invokeClassName, Class<?> targetClass, String methodName,
            String aopMethodName, Object target) {
        this.invokeClassName = invokeClassName;
        this.targetClass = targetClass;
        this.methodName = methodName;
        this.aopMethodName = aopMethodName;
        this.target = target;
    }

    /** Sets the invoker that calls the original body. */
    public void c(InvokeMethod invokeMethod) {
        this.invokeMethod = invokeMethod;
    }

    /**
     * Runs the aspects, then the original body with {@code args} (null for no arguments). Returns
     * the body's result, or null when an aspect drops the call.
     */
    public Object b(Object[] args) {
        Object[] callArgs = args == null ? new Object[0] : args;
        Method method = annotatedMethod();
        if (method != null) {
            SingleClick singleClick = method.getAnnotation(SingleClick.class);
            if (singleClick != null && !acceptClick(singleClick.value())) {
                return null;
            }
            CheckNetwork checkNetwork = method.getAnnotation(CheckNetwork.class);
            if (checkNetwork != null && !isNetworkConnected(callArgs)) {
                return null;
            }
        }
        InvokeMethod invoker = invokeMethod;
        if (invoker == null) {
            throw new IllegalStateException("No invoker set for " + targetClass.getName() + "."
                    + aopMethodName + " (" + invokeClassName + ")");
        }
        return invoker.invoke(target, callArgs);
    }

    /** The woven method on the target class, or null when it cannot be found. */
    private Method annotatedMethod() {
        if (!annotatedMethodLooked) {
            synchronized (this) {
                if (!annotatedMethodLooked) {
                    try {
                        annotatedMethod = targetClass.getDeclaredMethod(methodName,
                                c_3 == null ? new Class<?>[0] : c_3);
                    } catch (NoSuchMethodException | SecurityException ex) {
                        annotatedMethod = null;
                    }
                    annotatedMethodLooked = true;
                }
            }
        }
        return annotatedMethod;
    }

    /** SingleClick: accepts the call unless it comes within {@code interval} ms of the last one. */
    private synchronized boolean acceptClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (hasAcceptedClick && now - lastAcceptedClick < interval) {
            return false;
        }
        hasAcceptedClick = true;
        lastAcceptedClick = now;
        return true;
    }

    /** CheckNetwork: whether the device reports a connected network; true when it cannot tell. */
    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    private boolean isNetworkConnected(Object[] args) {
        Context context = findContext(args);
        if (context == null) {
            return true;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private Context findContext(Object[] args) {
        if (target instanceof Context) {
            return (Context) target;
        }
        if (target instanceof View) {
            return ((View) target).getContext();
        }
        for (Object arg : args) {
            if (arg instanceof Context) {
                return (Context) arg;
            }
        }
        return currentApplication();
    }

    /** The process's Application, as the framework's ActivityThread reports it. */
    private static Context currentApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return null;
        }
    }
}
