// Stand-in for a cursor over the entries of the knowledge-discovery server (com.pelrara.KDSAPI.KDSCursor).
package com.pelrara.KDSAPI;

public interface KDSCursor
{
}
