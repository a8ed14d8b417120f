/*
 * Builds readable descriptions of services: it lists the most specific Service sub-interfaces the
 * service's class declares, then the remote ServiceAddress. The address is found by unwrapping
 * decorators and reading it from a ServiceInvocationHandler proxy; "<local>" is shown when there
 * is none.
 */
package com.meldavex.rx.rmi2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Returns a description of a service.
 */
public class ServiceDescription
{
   /**
    * Returns a description of the service.  For example: "ActionProcessor,OtherService[address=rxp://127.0.0.1:5679]"
    * or "ActionProcessor,OtherService[address=<local>]".
    *
    * @param service the service
    * @return the description
    */
   public static String get(Service service)
   {
      StringBuilder buffer = new StringBuilder();
      List<Class<? extends Service>> interfaces = getInterfaces(service);
      for(Class<? extends Service> ifc: interfaces)
      {
         if (buffer.length() > 0)
            buffer.append(',');
         buffer.append(ifc.getSimpleName());
      }
      buffer.append("[address=");
      ServiceAddress address = getAddress(service);
      if (address == null)
         buffer.append("<local>");
      else
         buffer.append(address);
      buffer.append(']');
      return buffer.toString();
   }

   /**
    * Returns the interfaces implemented by the service.
    *
    * @param service the service
    * @return the interfaces implemented by the service
    */
   static List<Class<? extends Service>> getInterfaces(@NotNull Service service)
   {
      List<Class<? extends Service>> interfaces = new ArrayList<>();
      // getInterfaces returns only the interfaces the class itself declares, not those declared by
      // its superclasses.
      for(Class ifc: service.getClass().getInterfaces())
      {
         // Service itself passes this test, so it is listed when no sub-interface of it is
         // declared.
         if (Service.class.isAssignableFrom(ifc))
         {
            boolean add = true;
            // Keeps only the most specific types: with A declared before B, where B extends A, A
            // is removed when B arrives; in the reverse order A is never added. Walking backward
            // keeps removals from shifting entries not yet checked.
            for (int i=interfaces.size()-1; add && i >= 0; i--)
            {
               if (interfaces.get(i).isAssignableFrom(ifc))
                  interfaces.remove(i);
               else if (ifc.isAssignableFrom(interfaces.get(i)))
                  add = false;
            }
            if (add)
               interfaces.add(ifc);
         }
      }
      return interfaces;
   }

   @Nullable static ServiceAddress getAddress(Service service)
   {
      // Unwraps nested decorators until the innermost service is reached.
      while (service instanceof ServiceDecorator)
         service = ((ServiceDecorator)service).getDecoratedService();

      // Only a JDK dynamic proxy backed by a ServiceInvocationHandler has an address; every other
      // service counts as local.
      if (Proxy.isProxyClass(service.getClass()))
      {
         InvocationHandler handler = Proxy.getInvocationHandler(service);
         if (handler instanceof ServiceInvocationHandler)
         {
            ServiceInvocationHandler serviceInvocationHandler = (ServiceInvocationHandler) handler;
            return serviceInvocationHandler.getServiceAddress();
         }
         else
         {
            return null;
         }
      }
      else
         return null;
   }

   private ServiceDescription()
   {
   }
}
