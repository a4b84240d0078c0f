// Stand-in for the description of a repository of the knowledge-discovery server (com.pelrara.KDSAPI.KDSRepositoryInfo).
package com.pelrara.KDSAPI;

public interface KDSRepositoryInfo
{
}
