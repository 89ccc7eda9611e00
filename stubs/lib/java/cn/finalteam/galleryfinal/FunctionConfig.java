// Stand-in for GalleryFinal's (cn.finalteam.galleryfinal) picker options, made by FunctionConfig.Builder.
// The stand-in picker neither crops nor returns more than one photo, so the options change nothing.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    public static class Builder {

        public Builder setEnableCrop(boolean enableCrop) {
            return this;
        }

        public Builder setForceCrop(boolean forceCrop) {
            return this;
        }

        public Builder setMutiSelectMaxSize(int maxSize) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
