// Stand-in for MPAndroidChart's Legend. Every chart of the app switches it off, so this stand-in
// keeps only whether it is shown and draws none.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
