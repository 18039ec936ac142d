package com.tordalor.activities;

/**
 * Base of the screens that set no Toolbar of their own: the theme's action bar shows the title
 * they set. Bus registration and the progress spinner come from BaseActionBarActivity.
 */
public class BaseActivity extends BaseActionBarActivity {
}
