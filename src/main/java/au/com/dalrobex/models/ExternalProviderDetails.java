/*
 * Carries a provider's name, a link, and whether the user is linked to that provider, as public
 * fields that also have getters and setters. The class is Serializable. The linked flag is a boxed
 * Boolean, so it is null until set.
 */
package au.com.dalrobex.models;

import java.io.Serializable;

public class ExternalProviderDetails implements Serializable {
    public String ProviderName;
    public String Link;
    public Boolean IsUserLinkedWithProvider;

    public String getProviderName() {
        return ProviderName;
    }

    public void setProviderName(String providerName) {
        ProviderName = providerName;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public Boolean getUserLinkedWithProvider() {
        return IsUserLinkedWithProvider;
    }

    public void setUserLinkedWithProvider(Boolean userLinkedWithProvider) {
        IsUserLinkedWithProvider = userLinkedWithProvider;
    }
}
