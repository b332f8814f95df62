/*
 * Base for the Robolectric tests of the plug-ins. Before each test it launches UnityPluginActivity
 * through its full start-up and keeps the controller, so tests can drive the lifecycle. call and
 * create reach members by name through reflection, private ones too, and unwrap what they throw.
 * Messages to Unity are read from the log under UnityPlayer.LOG_TAG, where each is a tab-separated
 * game object, method and message.
 */
package com.draderel.unityutilities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part: launches UnityPluginActivity as Android would, then lets a test call the
 * bridges as Unity's C# does (by name, private members too) and read what reached UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTest
{
    protected ActivityController<UnityPluginActivity> controller;
    protected UnityPluginActivity activity;

    @Before
    public void launchUnity()
    {
        // setup() takes the activity through create, start and resume, so tests begin with the
        // game in front.
        controller = Robolectric.buildActivity(UnityPluginActivity.class).setup();
        activity = controller.get();
        // Robolectric's activity reports only the focus a test sets: hand it the player view's.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
    }

    protected static void idle()
    {
        // Runs every task due on the main looper, including those posted while it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every UnitySendMessage so far, each as "gameObject method message". */
    protected static List<String> sent()
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG))
        {
            // Turning tabs into spaces gives "Receiver OnDone a b" for one message.
            messages.add(item.msg.replace('\t', ' '));
        }
        return messages;
    }

    /** The messages sent to the given method, in order. */
    protected static List<String> sent(String method)
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG))
        {
            // The limit of 3 keeps any tabs inside the message in its last part; an entry with no
            // tab would have no parts[1] and throw.
            String[] parts = item.msg.split("\t", 3);
            if (parts[1].equals(method))
            {
                messages.add(parts[2]);
            }
        }
        return messages;
    }

    /** Calls a method by name, as JNI does: private ones too. */
    @SuppressWarnings("unchecked")
    protected static <T> T call(Object target, String name, Object... args)
    {
        // A Class as target means a static method, which is invoked with a null receiver.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // Superclasses are searched as well, so inherited methods are found; the first method with
        // the right name and argument count is taken, and argument types are not compared.
        for (Class<?> c = type; c != null; c = c.getSuperclass())
        {
            for (Method method : c.getDeclaredMethods())
            {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length)
                {
                    return (T) invoke(method, target instanceof Class ? null : target, args);
                }
            }
        }
        throw new AssertionError("no method " + name + " with " + args.length + " arguments in " + type);
    }

    /** Creates a bridge through its constructor, as JNI does: a private one too. */
    @SuppressWarnings("unchecked")
    protected static <T> T create(Class<T> type, Object... args)
    {
        for (Constructor<?> constructor : type.getDeclaredConstructors())
        {
            // The first constructor with the right number of parameters is used; parameter types
            // are not compared.
            if (constructor.getParameterTypes().length == args.length)
            {
                return (T) invoke(constructor, null, args);
            }
        }
        throw new AssertionError("no constructor with " + args.length + " arguments in " + type);
    }

    private static Object invoke(AccessibleObject member, Object target, Object[] args)
    {
        member.setAccessible(true);
        try
        {
            return member instanceof Method ? ((Method) member).invoke(target, args) : ((Constructor<?>) member).newInstance(args);
        }
        catch (InvocationTargetException e)
        {
            // The method's own exception is rethrown as is when unchecked, so a test sees, for
            // instance, the UnsupportedOperationException itself; checked ones are wrapped.
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }
}
