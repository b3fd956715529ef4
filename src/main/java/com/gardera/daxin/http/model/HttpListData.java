/*
 * Narrows the response wrapper so its payload is one page of items with paging counters, and works
 * out from those counters whether more pages remain.
 */
package com.gardera.daxin.http.model;

import java.util.List;

/**
 *    desc   : 带分页的 list 数据结构
 */
public class HttpListData<T> extends HttpData<HttpListData.ListBean<T>> {

    public static class ListBean<T> {

        private List<T> items;
        private int pageSize;
        private int totalNumber;
        private int pageIndex;

        public List<T> getItems() {
            return items;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotalNumber() {
            return totalNumber;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public boolean isLastPage() {
            // 如果 pageSize 等于 0 的话，说明不是分页
            if (pageSize == 0) {
                return true;
            }

            // The page count is totalNumber / pageSize rounded up: 25 items at 10 per page gives
            // ceil(2.5) = 3, so pageIndex 3 counts as last and pageIndex 2 does not.
            return Math.ceil((float) totalNumber / (float) pageSize) <= pageIndex;
        }
    }
}
