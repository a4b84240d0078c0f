package com.pelrara.cs;

/**
 * Service lifecycle: init with credentials, server and environment settings, then cleanup.
 */
public interface CSBaseService
{
  void init(CSCredentials creds, String server, CSEnvironmentSettings settings);
  void cleanup();
}
