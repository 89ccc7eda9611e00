/*
 * Reply of the category recommend call: a list of DataBean entries, each with a category id, name
 * and recommended picture.
 */
package com.example.alexa.ole.model.category;

import java.util.List;

public class TjBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * The class is static, so Gson can build it without an outer TjBean. Name and picture have
     * setters but the id does not, so callers can overwrite those two but not the id.
     */
    public static class DataBean {
        private String categoryId;
        private String categoryName;
        private String recommendPic;

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getRecommendPic() {
            return recommendPic;
        }

        public void setRecommendPic(String recommendPic) {
            this.recommendPic = recommendPic;
        }
    }
}
