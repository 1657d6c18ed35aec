/*
 * Stand-in for the Adobe AIR runtime's FREExtension: the initializer class through which AIR
 * starts an extension and gets its context.
 */
package com.adobe.fre;

public interface FREExtension
{
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
