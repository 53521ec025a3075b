/*
 * Order-count response with the same shape as the DMS variant. It wraps a nested CountOrder
 * holding three int tallies, each of which reads 0 until its setter runs.
 */
package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.request.BaseResponse;

public class HttpCountOrderResponse extends BaseResponse
{

    /**
     * Null until setData is called; the getter returns it unchanged, with no default object.
     */
    private CountOrder data;

    public CountOrder getData()
    {
        return data;
    }

    public void setData(CountOrder data)
    {
        this.data = data;
    }

    /**
     * Being an inner, non-static class, a CountOrder can only be created through an existing
     * HttpCountOrderResponse instance.
     */
    public class CountOrder
    {
        /**待确认订单数量*/
        private int to_be_confirmed_count;
        /**
         * Underscore field names are used as they stand; renaming them would change which keys a
         * name-based mapper fills.
         */
        private int to_be_delivered_count;
        /**待收货订单数量*/
        private int to_be_signed_count;

        public int getTo_be_confirmed_count()
        {
            return to_be_confirmed_count;
        }

        public int getTo_be_delivered_count()
        {
            return to_be_delivered_count;
        }

        public int getTo_be_signed_count()
        {
            return to_be_signed_count;
        }

        public void setTo_be_confirmed_count(int to_be_confirmed_count)
        {
            this.to_be_confirmed_count = to_be_confirmed_count;
        }

        public void setTo_be_delivered_count(int to_be_delivered_count)
        {
            this.to_be_delivered_count = to_be_delivered_count;
        }

        public void setTo_be_signed_count(int to_be_signed_count)
        {
            this.to_be_signed_count = to_be_signed_count;
        }
    }
}
