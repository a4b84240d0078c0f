// Stand-in for a writer to a work queue of the knowledge-discovery server (com.pelrara.KDSAPI.KDSWorkQueueWriter).
package com.pelrara.KDSAPI;

public interface KDSWorkQueueWriter
{
}
