package com.ObreVex.Pixels.AR;

/**
 * The object placed in the AR scene; CustomImageActivity keeps one for the whole app.
 */
public class MyObject
{
}
