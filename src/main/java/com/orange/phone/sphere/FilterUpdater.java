package com.orange.phone.sphere;

import android.telecom.PhoneAccountHandle;

import com.orange.phone.calllog.CallLogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class FilterUpdater {

    private SphereManager manager;

    FilterUpdater(SphereManager manager) {
        this.manager = manager;
    }

    /**
     * Builds an OR of per-account selections followed by a trailing " AND " so the caller can
     * append further clauses; each term is parenthesised only when there are two or more. With no
     * accounts the result is "0 AND ", which matches no row.
     */
    private void updateSingleFilter(Sphere sphere) {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        List<PhoneAccountHandle> accounts = sphere.getAccounts();
        int count = accounts.size();
        if (count == 0) {
            ((SphereImpl) sphere).setFilter("0 AND ");
            return;
        }
        for (int i = 0; i < count; i++) {
            builder.append(i > 0 ? " OR " : "")
                    .append(count > 1 ? "(" : "")
                    .append(CallLogUtils.buildVoicemailSelection(accounts.get(i)))
                    .append(count > 1 ? ")" : "");
        }
        builder.append(") AND ");

        String message = "update calllog filter for sphere : " + sphere.getId2() + ", filter : " + builder;

        ((SphereImpl) sphere).setFilter(builder.toString());
    }

    void updateAll() {
        for (Sphere sphere : (Collection<Sphere>) manager.getAllSpheres()) {
            // Default and SIM 1 spheres get the complement of all other spheres' accounts instead
            // of their own.
            if (SphereManager.isDefaultOrSim1(sphere.getId2())) {
                updateExclusive(sphere);
            } else {
                updateSingleFilter(sphere);
            }
        }
    }

    /**
     * Compute a filter reflecting all sims that don't appear in any sphere, in particular the filter for the "default" sphere
     *
     * @param sphere sphere
     */
    private void updateExclusive(Sphere sphere) {
        List<Sphere> allSpheres = new ArrayList<>(manager.getAllSpheres());
        allSpheres.remove(sphere);

        List<PhoneAccountHandle> handles = SphereManager.getHandlesOf(allSpheres);
        // When no other sphere holds an account, the empty filter leaves the call log
        // unrestricted.
        if (handles.isEmpty()) {
            final String message = "update calllog filter for sphere : " + sphere.getId2() + ", filter : ";
            ((SphereImpl) sphere).setFilter("");
            return;
        }

        int nb = handles.size();
        // Example with two handles A and B: "((NOT (A) AND NOT (B)) OR subscription_id IS NULL)
        // AND ".
        StringBuilder builder = new StringBuilder(nb > 1 ? "(" : "");
        for (int i = 0; i < handles.size(); i++) {
            if (i > 0) {
                builder.append(" AND ");
            }
            builder.append("NOT (").append(CallLogUtils.buildVoicemailSelection(handles.get(i))).append(")");
        }
        builder.append(nb > 1 ? ")" : "");

        StringBuilder builder2 = new StringBuilder();
        // Rows without a subscription id always match, since no account selection can exclude
        // them.
        builder2.append("(").append(builder.toString()).append(" OR subscription_id IS NULL")
                .append(")")
                .append(" AND ");
        String message = "update calllog filter for sphere : " + sphere.getId2() + ", filter : " + builder2;
        ((SphereImpl) sphere).setFilter(builder2.toString());
    }
}
