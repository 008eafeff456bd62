/*
 * Finds a method by name and parameter types on an object's runtime class, then reports whether it
 * exists or calls it. Both hasMethod and invoke first try getDeclaredMethod, which sees methods of
 * any access declared on the class itself. They then fall back to getMethod, which sees public
 * methods, including inherited ones. A null instance or name yields false or null, and failures
 * are printed or logged rather than thrown.
 */
package org.egret.android.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.egret.egretframeworknative.EgretContext;

public class ReflectUtil
{
    private static final String tag = "ReflectUtil";

    public static boolean hasMethod(Object pInstance, String pMethodName, Class[] pArgs)
    {
        if ((pInstance == null) || (pMethodName == null))
        {
            return false;
        }

        try
        {
            // A method that is only inherited is not declared here, so the lookup misses and falls
            // through to the public-method lookup.
            Method method = pInstance.getClass().getDeclaredMethod(pMethodName, pArgs);

            if (method != null)
            {
                return true;
            }
        }
        catch (NoSuchMethodException ex)
        {
        }

        try
        {
            Method method = pInstance.getClass().getMethod(pMethodName, pArgs);

            if (method != null)
            {
                return true;
            }
        }
        catch (NoSuchMethodException ex)
        {
            // Only the second lookup's miss is logged, so a method found by neither lookup
            // produces one error line.
            EgretContext.error(tag, "No such java method: " + pMethodName);
            return false;
        }

        return false;
    }

    public static Object invoke(Object pInstance, String pMethodName, Class[] pArgsTypes, Object[] pArgs)
    {
        // Stays null unless a call succeeds, so the caller cannot tell a failure from a void or
        // null-returning method.
        Object retValue = null;
        Method method = null;

        if ((pInstance == null) || (pMethodName == null))
        {
            return retValue;
        }

        try
        {
            method = pInstance.getClass().getDeclaredMethod(pMethodName, pArgsTypes);

            if (method != null)
            {
                // Exceptions thrown inside the called method arrive wrapped in
                // InvocationTargetException. Those, and access or argument errors, return null
                // without trying the public lookup.
                retValue = method.invoke(pInstance, pArgs);
            }
            return retValue;
        }
        catch (NoSuchMethodException ex)
        {
        }
        catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
            return retValue;
        }
        catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
            return retValue;
        }
        catch (InvocationTargetException ex)
        {
            ex.printStackTrace();
            return retValue;
        }

        // Fall back to public methods, including inherited ones
        try
        {
            method = pInstance.getClass().getMethod(pMethodName, pArgsTypes);

            if (method != null)
            {
                retValue = method.invoke(pInstance, pArgs);
            }
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
            return retValue;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return retValue;
    }
}
