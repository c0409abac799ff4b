package com.dravovex.KEF_Remote.Location;

public class Location {
}
