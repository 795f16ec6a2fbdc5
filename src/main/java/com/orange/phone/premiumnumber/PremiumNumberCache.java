/*
 * Holds one public raw-typed HashMap named entries; the class defines no other state or behavior.
 */
package com.orange.phone.premiumnumber;

import java.util.HashMap;

public class PremiumNumberCache {

    public HashMap entries = new HashMap();

}
