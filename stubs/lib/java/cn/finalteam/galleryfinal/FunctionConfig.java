// Stand-in for GalleryFinal's (cn.finalteam.galleryfinal) picker options, made by FunctionConfig.Builder.
// The options are kept and readable; the stand-in picker neither crops nor returns more than one photo.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    private final boolean enableCrop;
    private final boolean forceCrop;
    private final int maxSize;

    private FunctionConfig(Builder builder) {
        enableCrop = builder.enableCrop;
        forceCrop = builder.forceCrop;
        maxSize = builder.maxSize;
    }

    public boolean isEnableCrop() {
        return enableCrop;
    }

    public boolean isForceCrop() {
        return forceCrop;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        private boolean enableCrop;
        private boolean forceCrop;
        private int maxSize = 1;

        public Builder setEnableCrop(boolean enableCrop) {
            this.enableCrop = enableCrop;
            return this;
        }

        public Builder setForceCrop(boolean forceCrop) {
            this.forceCrop = forceCrop;
            return this;
        }

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
