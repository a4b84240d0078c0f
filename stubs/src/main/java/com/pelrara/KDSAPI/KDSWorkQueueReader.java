// Stand-in for a reader of a work queue of the knowledge-discovery server (com.pelrara.KDSAPI.KDSWorkQueueReader).
package com.pelrara.KDSAPI;

public interface KDSWorkQueueReader
{
}
