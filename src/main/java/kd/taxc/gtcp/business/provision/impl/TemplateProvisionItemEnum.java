/*
 * Lists, for each draft template number, the provision item numbers a provision bill can be made
 * for. getEnumByTemplate matches the number exactly and returns null when nothing matches.
 */
package kd.taxc.gtcp.business.provision.impl;

import java.util.Arrays;

/**
 * @Description 底稿模板编码对应的计提事项编码
 **/
public enum TemplateProvisionItemEnum {
    /**
     * The item numbers here must equal ProvisionItemEnum numbers, because each one is resolved
     * there by the handler.
     */
    USA_CIT_01("USA-CIT-01", new String[]{"USA_CIT_FEDERAL", "USA_CIT_STATE"});

    private final String template;
    private final String[] provisionItems;

    TemplateProvisionItemEnum(String template, String[] provisionItems) {
        this.template = template;
        this.provisionItems = provisionItems;
    }

    /** null when the template has no provision items */
    public static TemplateProvisionItemEnum getEnumByTemplate(String template) {
        return Arrays.stream(values()).filter(item -> item.template.equals(template)).findFirst().orElse(null);
    }

    public String[] getProvisionItems() {
        return provisionItems;
    }
}
