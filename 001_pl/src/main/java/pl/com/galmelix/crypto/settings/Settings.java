package pl.com.galmelix.crypto.settings; public class Settings {}
