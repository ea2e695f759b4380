package com.ObreVex.Pixels.AR;

/**
 * A failure of one step of the AR session, with a readable message.
 */
public class PixelsAppException extends Exception
{
    private final String mString;

    public PixelsAppException(String string)
    {
        super(string);
        mString = string;
    }

    public String getString()
    {
        return mString;
    }
}
