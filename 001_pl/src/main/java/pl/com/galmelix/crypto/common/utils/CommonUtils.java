package pl.com.galmelix.crypto.common.utils; public class CommonUtils {}
