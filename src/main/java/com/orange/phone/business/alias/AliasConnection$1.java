package com.orange.phone.business.alias;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.orange.phone.contact.ContactId;

import java.util.Objects;

/**
 * Receiver bound to one AliasConnection, updating its alias contact when a push update arrives
 * while the call is active.
 */
class AliasConnection$1 extends BroadcastReceiver {
    final AliasConnection connection;

    AliasConnection$1(AliasConnection aliasConnection) {
        super();
        this.connection = aliasConnection;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Uri uriAliasNumber;
        // A missing contact extra falls back to the bare tel URI, so it matches a connection whose
        // address is that same placeholder.
        ContactId contactId = (ContactId) intent.getParcelableExtra("extra_contact");
        if (contactId != null) {
            uriAliasNumber = Uri.parse("tel:" + Uri.encode(contactId.toString()));
        } else {
            uriAliasNumber = AliasConnection.TEL_URI;
        }
        ContactId paiContactId = (ContactId) intent.getParcelableExtra("extra_pai");
        Uri paiUri = paiContactId != null ? Uri.parse("tel:" + Uri.encode(paiContactId.toString())) : AliasConnection.TEL_URI;
        boolean booleanExtra = intent.getBooleanExtra("extra_click_to_call", false);
        AliasConnection.getTag();
        StringBuilder sb = new StringBuilder();
        sb.append("RX update while in call address=");
        sb.append(this.connection.address);
        sb.append(" contact=");
        sb.append(contactId);
        sb.append(" pai=");
        sb.append(paiContactId);
        // Address already equals the alias contact: only the displayed contact changes, not the
        // address.
        if (Objects.equals(this.connection.address, uriAliasNumber)) {
            this.connection.applyAliasContact(contactId, false, booleanExtra);
        } else if (Objects.equals(this.connection.address, paiUri)) {
            this.connection.address = uriAliasNumber;
            // The second argument is the presentation: 2 when the address is null, otherwise 1.
            this.connection.setAddress(this.connection.address, this.connection.address == null ? 2 : 1);
            this.connection.applyAliasContact(contactId, true, booleanExtra);
        } else {
            AliasConnection.getTag();
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Fcm discarded for cnx address ");
            sb2.append(this.connection.address);
            sb2.append(" contact=");
            sb2.append(contactId);
            sb2.append(" pai=");
            sb2.append(paiContactId);
        }
    }
}
