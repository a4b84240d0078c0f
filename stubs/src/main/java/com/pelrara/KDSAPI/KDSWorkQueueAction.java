// Stand-in for the action of a work queue entry of the knowledge-discovery server (com.pelrara.KDSAPI.KDSWorkQueueAction).
package com.pelrara.KDSAPI;

public interface KDSWorkQueueAction
{
}
