// Stand-in for the com.sanjeev fork of Caldroid: its listener is the served caldroid 3.0.1 one.
package com.sanjeev.caldroid;

public abstract class CaldroidListener extends com.roomorama.caldroid.CaldroidListener {
}
