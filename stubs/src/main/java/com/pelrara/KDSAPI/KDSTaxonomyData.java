// Stand-in for the taxonomy data of the knowledge-discovery server (com.pelrara.KDSAPI.KDSTaxonomyData).
package com.pelrara.KDSAPI;

public interface KDSTaxonomyData
{
}
