package com.zenlafen.tasm;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * What {@link LynxView#loadTemplate(LynxLoadMeta)} loads: the template url and its initial data.
 */
public class LynxLoadMeta {

    private final String url;
    private final TemplateData initialData;

    private LynxLoadMeta(Builder builder) {
        this.url = builder.url;
        this.initialData = builder.initialData;
    }

    String getUrl() {
        return url;
    }

    TemplateData getInitialData() {
        return initialData;
    }

    /** Builds a {@link LynxLoadMeta}. */
    public static class Builder {

        private String url;
        private TemplateData initialData;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setInitialData(TemplateData initialData) {
            this.initialData = initialData;
            return this;
        }

        public LynxLoadMeta build() {
            return new LynxLoadMeta(this);
        }
    }
}
