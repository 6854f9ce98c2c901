package com.app.pickup.utils;

//****************************************************************
public class HardwareUtils
{
}
