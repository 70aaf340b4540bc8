/*
 * Subclasses the AndroidX FileProvider unchanged, giving the app its own provider class.
 */
package com.obvavik.foranylistfree;

import androidx.core.content.FileProvider;

public class ObvavikFileProvider extends FileProvider
{
}
