package ca.cyvivo.fantasyhockeydraft;

public final class BuildConfig 
{
    public final static boolean DEBUG = true;
}
