// Stand-in for a repository of the knowledge-discovery server (com.pelrara.KDSAPI.KDSRepository).
package com.pelrara.KDSAPI;

public interface KDSRepository
{
}
