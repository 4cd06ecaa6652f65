package oracle.sysman.ccr.collector;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Runs one call of the program in a class loader of its own over the class
 * path: every class of the program and its static state is loaded anew, as
 * in a second run of the collector; only what lies on disk is shared.
 */
public class FreshRun
{
    /** Calls the method (static, or on a new instance); throws what it throws */
    public static Object call(String className, String method, Class[] types, Object[] args)
        throws Exception
    {
        String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[path.length];
        for (int i = 0; i < path.length; i++)
        {
            urls[i] = new File(path[i]).toURI().toURL();
        }
        // The parent is the system loader's parent, so program classes come only from the new
        // loader and none of their static state is shared. Types and args must be platform classes
        // such as String: a program class from this loader would not match.
        ClassLoader loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        // Code that loads classes or resources through the context loader also gets the new
        // loader. The caller's loader is restored in finally.
        Thread.currentThread().setContextClassLoader(loader);
        try
        {
            Class c = Class.forName(className, true, loader);
            Method m = c.getMethod(method, types);
            // An instance method needs a public no-argument constructor.
            Object target = Modifier.isStatic(m.getModifiers()) ? null : c.newInstance();
            return m.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            // Unwrapped so the caller sees the program's own exception rather than the reflection
            // wrapper.
            throw (Exception) e.getCause();
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(context);
        }
    }
}
