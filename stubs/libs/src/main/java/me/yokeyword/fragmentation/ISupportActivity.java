// Stand-in for Fragmentation's me.yokeyword.fragmentation.ISupportActivity: the activity that hosts the fragment stack.
package me.yokeyword.fragmentation;

/**
 * A FragmentActivity whose back press goes through {@link SupportActivityDelegate#onBackPressed()}.
 */
public interface ISupportActivity {

    SupportActivityDelegate getSupportDelegate();

    /** Back press no page handled: by default {@link SupportActivityDelegate#onBackPressedSupport()}. */
    void onBackPressedSupport();
}
