/*
 * Management interface published over JMX: the query server and reply counters are read-only,
 * while both skew bounds are writable.
 */
package com.meldavex.rx.session;

public interface ServerManagerStatisticsMBean {

    int getQueryServer();

    int getUnsynchronizedReplyCount();

    int getUnprocessedReplyCount();

    int getSynchronizedReplyCount();

    int getMinInputServerSkew();

    void setMinInputServerSkew(int minInputServerSkew);

    int getMaxSlowServerSkew();

    void setMaxSlowServerSkew(int maxSlowServerSkew);
}
