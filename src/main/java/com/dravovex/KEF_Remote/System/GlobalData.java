package com.dravovex.KEF_Remote.System;

public class GlobalData extends g_2 {
}
