// Stand-in for the taxonomy editor of the knowledge-discovery server (com.pelrara.KDSAPI.KDSTaxEdit).
package com.pelrara.KDSAPI;

public interface KDSTaxEdit
{
}
