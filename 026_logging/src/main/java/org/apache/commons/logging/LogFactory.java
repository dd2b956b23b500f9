/*
 * Every getLog call returns a new LogImpl and ignores the class or name passed in.
 */
package org.apache.commons.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz){
        return new LogImpl();
    }

    public static Log getLog(String name){
        return new LogImpl();
    }
}
