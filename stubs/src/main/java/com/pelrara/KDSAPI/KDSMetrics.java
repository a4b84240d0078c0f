// Stand-in for the usage metrics of the knowledge-discovery server (com.pelrara.KDSAPI.KDSMetrics).
package com.pelrara.KDSAPI;

public interface KDSMetrics
{
}
