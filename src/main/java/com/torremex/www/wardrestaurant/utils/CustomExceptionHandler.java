/*
 * Uncaught-exception handler that relaunches the Splash activity with the stack trace and the
 * given class name as extras, then ends the process.
 */
package com.torremex.www.wardrestaurant.utils;

import android.content.Context;
import android.content.Intent;

import com.torremex.www.wardrestaurant.Splash;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context myContext;
    private final Class<?> myActivityClass;
    private String className="";

    public CustomExceptionHandler(Context context, Class<?> c , String name) {
        myContext = context;
        myActivityClass = c;
        className = name;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        final StringWriter stackTrace = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stackTrace);
        // The full stack trace is written into the StringWriter so it can be passed along as one
        // string extra.
        exception.printStackTrace(printWriter);

        Intent intent = new Intent(myContext, Splash.class);
        intent.putExtra("StackTrace", stackTrace.toString()+" ");
        intent.putExtra("ClassName",className+" ");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
