/*
 * Hands AIR a fresh SDKContext on request; initialization and disposal do nothing.
 */
package com.eltenix.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's initializer: AIR creates it and asks it for the context whose functions
 * ActionScript calls.
 */
public class SDKExtension implements FREExtension
{
    @Override
    public void initialize()
    {
    }

    @Override
    public FREContext createContext(String contextType)
    {
        // The context type is ignored, so every call builds a new context.
        return new SDKContext();
    }

    @Override
    public void dispose()
    {
    }
}
