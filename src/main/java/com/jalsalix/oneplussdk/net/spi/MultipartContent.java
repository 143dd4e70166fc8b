package com.jalsalix.oneplussdk.net.spi;

import java.io.File;

/**
 * One file part of a multipart NSL POST body, sent under its name.
 */
public class MultipartContent {

  private final String name;

  private final File content;

  public MultipartContent(String name, File content) {
    this.name = name;
    this.content = content;
  }

  public String getName() {
    return name;
  }

  public File getContent() {
    return content;
  }

}
