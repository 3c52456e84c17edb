package com.calsator.libs.service;

/**
 * The service the banner hands its download ads to; it does MediaService's work.
 */
public class BannerService extends MediaService {
}
