package com.draderel.unityclasses;

public final class R
{
    public R()
    {
    }
}
