/*
 * Response model that fastjson fills from a reply whose data array lists entries, each an item id
 * with the ids of its episodes, mapped onto differently named Java fields.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.a.e;

@JSONType
@e
public class ApiGetRVResult extends RequestResult {

    /**
     * data : [{"id":15634,"episodes_id":[252391]},{"id":21651,"episodes_id":[329699]},{"id":21940,"episodes_id":[336600]},{"id":21026,"episodes_id":[305343]},{"id":20992,"episodes_id":[304502]}]
     */

    @JSONField(name = "data")
    public DataBean[] dataBeans;

    @JSONType
    public static class DataBean {
        /**
         * id : 15634
         * episodes_id : [252391]
         */

        @JSONField(name = "id")
        public int itemId;
        /**
         * This is an array even when, as in the sample, it holds a single id.
         */
        @JSONField(name = "episodes_id")
        public int[] episodeIds;
    }
}
