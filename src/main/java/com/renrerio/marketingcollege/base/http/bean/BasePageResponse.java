/*
 * Paged response envelope that reuses BaseResponseBean's outer fields. Its data is typed as
 * DataBean, which holds one page of items and a flag for whether that page is the last.
 */
package com.renrerio.marketingcollege.base.http.bean;

import java.util.List;

/**
 * 分页接口的响应：与 BaseResponseBean 相同的外层，data 为 {list, isLastPage}
 */
public class BasePageResponse<T> extends BaseResponseBean<BasePageResponse.DataBean<T>> {

    public static class DataBean<T> {
        private List<T> list;
        private boolean isLastPage;

        public List<T> getList() {
            return list;
        }

        public boolean isIsLastPage() {
            return isLastPage;
        }
    }
}
