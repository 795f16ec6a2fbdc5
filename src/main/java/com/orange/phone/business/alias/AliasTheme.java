/*
 * Interface that adds nothing to EmbeddedThemeListener and only gives alias themes their own type.
 */
package com.orange.phone.business.alias;

import com.orange.phone.themes.EmbeddedThemeListener;

public interface AliasTheme extends EmbeddedThemeListener {
}
